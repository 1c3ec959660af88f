-- Stand-in for the server function sys_interval_type, which the stand-in PostgreSQL lacks.
create or replace function sys_interval_type(integer) returns text as $$
    select r.hi || case when r.lo = r.hi then '' else ' TO ' || r.lo end
    from (select (array_agg(f.name order by f.ord))[1] as hi,
                 (array_agg(f.name order by f.ord desc))[1] as lo
          from (values (1, 'YEAR', 2), (2, 'MONTH', 1), (3, 'DAY', 3),
                       (4, 'HOUR', 10), (5, 'MINUTE', 11), (6, 'SECOND', 12)) as f(ord, name, bit)
          where (($1 >> 16) & 32767 & (1 << f.bit)) <> 0) as r
$$ language sql immutable;
